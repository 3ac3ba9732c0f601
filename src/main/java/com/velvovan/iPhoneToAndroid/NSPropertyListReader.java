/*
 * Parses an XML property list from the app's assets into nested NSMutableDictionary and
 * NSMutableArray objects whose leaves are NSNumber and String values. The static reader sets up a
 * namespace-aware, non-validating SAX parser and streams the asset through the private handler,
 * which builds the tree as elements open and close. The handler keeps the container being filled
 * in mCurNode, that container's ancestors on mObjectStack, and the last key text in mCurKey. A
 * value element is attached to whichever container and key are current when it closes. Parser and
 * I/O failures are printed, and the result is then null.
 */
package com.velvovan.iPhoneToAndroid;

import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.helpers.DefaultHandler;

public class NSPropertyListReader extends NSObject{

	
	
	
	/**
	 * Returns the root container of the plist at filepath, opened from the assets of
	 * NSObject.sharedActivity. It returns null when parsing throws or when the document has no
	 * dict or array element.
	 */
	public static NSObject propertyListFromFilePathName(String filepath){
		
		NSObject object = null;
		
		SAXParserFactory spf  = SAXParserFactory.newInstance();
		// localName is only filled in by a namespace-aware parser.
		spf.setNamespaceAware(true);
		// Validation is switched off so the document isn't checked against its DTD. If the feature
		// can't be set, the error is only printed and parsing continues.
		try{
			spf.setFeature("http://xml.org/sax/features/validation",false);

		}catch(SAXNotRecognizedException e1){
			e1.printStackTrace();
		}catch(SAXNotSupportedException e1){
			e1.printStackTrace();
		}catch(ParserConfigurationException e1){
			e1.printStackTrace();
		}

		NSPropertyListSaxHandler saxhandler = new NSPropertyListSaxHandler();
		
		try { 
			SAXParser sp = spf.newSAXParser(); 

			/* Parse the input */ 
			sp.parse(NSObject.sharedActivity.getAssets().open(filepath), saxhandler); 
			
			// Reached only when parse returns without throwing.
			object = saxhandler.getResult();
		} 
		catch (ParserConfigurationException e) { 
			e.printStackTrace(); 
		} catch (SAXException e) { 
			e.printStackTrace(); 
		} catch (IOException e) { 
			e.printStackTrace(); 
		} 
		
		
		return object;
	}
	
	/**
	 * SAX handler that turns plist elements into containers and leaves; startDocument resets all
	 * of its state for each parse.
	 */
	private static class NSPropertyListSaxHandler extends DefaultHandler
	{

		/**
		 * Local name of the most recently opened element; characters uses it to decide whether
		 * text goes into mBuffer.
		 */
		private String mCurNodeName;
		/**
		 * First dict or array opened, which getResult returns.
		 */
		NSObject mParseRoot;
		/**
		 * Ancestors of mCurNode. One is pushed when a nested container opens and popped when any
		 * dict or array closes.
		 */
		Vector<NSObject> mObjectStack;
		NSObject mCurNode;
		private String mBuffer;
		/**
		 * Text of the last closed key element, waiting for the next value or container; it is
		 * cleared to "" once used in a dictionary.
		 */
		private String mCurKey;
		
		@Override
		public void startDocument() throws SAXException
		{
			super.startDocument();
			
			mCurNodeName = "";
			mParseRoot = null;
			mObjectStack = new Vector<NSObject>();
			mCurNode= null;
			mCurKey = "";
		}
		
		/**
		 * Scalar elements clear mBuffer so their text starts fresh. A dict or array either becomes
		 * the root, or is created, attached to the current container and made current. For
		 * example, "<dict><key>a</key><array>" makes root dict D, then pushes D, sets D["a"] to a
		 * new array and makes that array mCurNode.
		 */
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			mCurNodeName = localName;

			if( localName.equals("key") ){
				mCurKey = "";
				mBuffer = "";
			}else if( localName.equals("integer") ){
				mBuffer = "";
			}else if( localName.equals("boolean") ){
				mBuffer = "";
			}else if( localName.equals("real") ){
				mBuffer = "";
			}else if( localName.equals("string") ){
				mBuffer = "";
			}else if( localName.equals("data") ){
				mBuffer = "";
			}else if( localName.equals("dict") ){

				if( mCurNode == null && mParseRoot != null ){
					assert false : "parent is null, not root.";
				}

				if(mParseRoot == null){
					mParseRoot = NSMutableDictionary.dictionaryWithCapacity(10);
					mCurNode = mParseRoot;
				}else if((mCurNode instanceof NSMutableDictionary) && (mCurKey != "") ){

					// The parent is pushed before mCurNode is replaced, so lastElement is the
					// dictionary that receives the child and endElement can restore it later.
					mObjectStack.add(mCurNode);
					mCurNode = NSMutableDictionary.dictionaryWithCapacity(10);
					((NSMutableDictionary)mObjectStack.lastElement()).setObject(mCurNode,mCurKey);
					mCurKey = "";


				}else if( (mCurNode instanceof NSMutableArray) ){

					// As above, but the new dictionary is appended to the parent array instead of
					// being stored under a key.
					mObjectStack.add(mCurNode);
					mCurNode = NSMutableDictionary.dictionaryWithCapacity(10);
					((NSMutableArray)mObjectStack.lastElement()).addObject(mCurNode);

				}else{

					assert false : "expected key not found.";

				}

			}else if( localName.equals("array") ){
				
				if( mCurNode == null && mParseRoot != null ){
					assert false : "parent is null, not root.";
				}
				
				if(!(mCurNode instanceof NSMutableDictionary) && !(mCurNode instanceof NSMutableArray)){
					assert false : "parent is not a container";
				}
			
				// A top-level array becomes the root just as a top-level dict does.
				if(mParseRoot == null){
					mParseRoot = NSMutableArray.arrayWithCapacity(10);
					mCurNode = mParseRoot;
				}else if( (mCurNode instanceof NSMutableDictionary) && (mCurKey != "") ){
					
					mObjectStack.add(mCurNode);
					
					mCurNode = NSMutableArray.arrayWithCapacity(10);
					((NSMutableDictionary)mObjectStack.lastElement()).setObject(mCurNode, mCurKey);
					mCurKey = "";
					
				}else if( (mCurNode instanceof NSMutableArray) ){
					
					mObjectStack.add(mCurNode);
					
					mCurNode = NSMutableArray.arrayWithCapacity(10);
					((NSMutableArray)mObjectStack.lastElement()).addObject(mCurNode);
					
				}else{
					assert false : "expected key not found.";
				}
			}
			
		}
		/**
		 * SAX may deliver one element's text in several chunks, so each piece is appended to
		 * mBuffer. Text that arrives after a scalar element closes is appended too, but it is
		 * dropped when the next scalar element opens and clears mBuffer.
		 */
		@Override
		public void characters(char[] ch, int start, int length)
		throws SAXException {
		
			if(	mCurNodeName.equals("key")||
					mCurNodeName.equals("integer")||
					mCurNodeName.equals("boolean")||
					mCurNodeName.equals("real")||
					mCurNodeName.equals("string")
				){

				mBuffer = mBuffer.concat(new String(ch,start,length));
				
			}
		}

		/**
		 * Closing a dict or array pops its parent back into mCurNode; at the root the stack is
		 * empty and mCurNode stays on the root. A closing key stores the buffer as mCurKey. Other
		 * scalars are converted and then set under mCurKey or appended. For example,
		 * "<key>n</key><integer>42</integer>" in the root dict ends with root["n"] holding
		 * NSNumber 42 and mCurKey reset to "".
		 */
		@Override
		public void endElement(String uri, String localName, String qName)
		throws SAXException {

			if(localName.matches("dict") || localName.matches("array")){
				
				
				if(!mObjectStack.isEmpty()){
					mCurNode = mObjectStack.lastElement();
					mObjectStack.remove(mObjectStack.size()-1);

					if(localName.matches("dict")){

					}
				}

			}else{

				Object o = null;

				if( localName.equals("key") ){

					mCurKey = mBuffer;

				}else{

					// Plist booleans are the empty elements true and false, so they are matched by
					// element name and their buffer is never read.
					if( localName.equals("integer") ){

						// Long.parseLong throws NumberFormatException unless the text is a plain
						// decimal integer.
						o = NSNumber.numberWithInt(Long.parseLong(mBuffer));
						mBuffer = "";

					}else if( localName.equals("true") ){

						o = NSNumber.numberWithBoolean(true);
						mBuffer = "";

					}else if( localName.equals("false") ){

						o = NSNumber.numberWithBoolean(false);
						mBuffer = "";

					}else if( localName.equals("real") ){

						o = NSNumber.numberWithDouble( Double.parseDouble(mBuffer) );

					}else if( localName.equals("string") ){

						o = new String(mBuffer);

					}

					// Elements with no case above, such as data, leave o null and add nothing to
					// the tree.
					if( o != null ){

						// 加入到當前節點中
						if( (mCurNode instanceof NSMutableDictionary) && (mCurKey != null) ){

							((NSMutableDictionary)mCurNode).setObject(o, mCurKey);
							mCurKey = "";

						}else if( (mCurNode instanceof NSMutableArray) ){

							((NSMutableArray)mCurNode).addObject(o);

						}

					}

				}

			}
			
			
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		public NSObject getResult(){
			return mParseRoot;
		}

	}
	
	
	
}
