/*
 * Builds a fixed scene of a background, a draggable tray, four tables, two staff and two pets, and
 * loads the path map used to route staff. Each object's signals are bound by reflection to this
 * manager's methods. updateObjectZ keeps draw order in step with height on screen, tableOnClick
 * sends the nearest standing staff along a found path to the tapped table, and petOnDrag snaps a
 * dragged pet onto a nearby table. Nothing is drawn until addObjectToLayer puts the background and
 * object sprites on the engine's shared layer.
 */
package com.velvovan.dcgt.gamesystem;

import android.view.MotionEvent;

import com.velvovan.PathFindingSystem.PathFindingManager;
import com.velvovan.PathFindingSystem.PathMap;
import com.velvovan.PathFindingSystem.Waypoint;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCLayer;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgraphicengine.DCTouchDelegate;

import java.util.Vector;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class GameManager implements DCTouchDelegate {
	/**
	 * Pixel distance within which petOnDrag snaps a pet onto a table.
	 */
	public static final float SNAP_DISTANCE = 20; 
	
	protected Vector<GameObject> mGameObjectList;
	protected Vector<GameCharacter> mStaffList;
	protected Vector<GameCharacter> mPetList;
	protected Vector<GameObject> mTableList;
	
	protected DCSprite bg;
	protected PathMap map;
	
	protected boolean mBPause;
	
	public GameManager(){
		mGameObjectList = new Vector<GameObject>();
		mStaffList = new Vector<GameCharacter>();
		mPetList = new Vector<GameCharacter>();
		mTableList = new Vector<GameObject>();
		mBPause = false;
		bg = new DCSprite("title_bg.png");
		bg.setPosition(CGPoint.make(240, 160));
		
		GameObject trayObj = new GameObject();
		// getDeclaredMethod searches only the methods declared by the runtime class itself; a
		// lookup failure is caught and printed, and the object then runs without that listener.
		Class<?> params1[] = new Class[1];
		params1[0] = GameObject.class;
		try {
			trayObj.updateZSignal().addListener(this, this.getClass().getDeclaredMethod("updateObjectZ", params1));
		} catch (SecurityException e1) {
			System.out.println("Security Exception");
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			System.out.println("No Such Method Exception");
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			System.out.println("IllegalArgumentException");
			e.printStackTrace();
		} 
		trayObj.initSpriteWithFile("hko_ip_bath_lv1.png");
		trayObj.sprite().setPosition(CGPoint.make(240f, 260f));
		trayObj.sprite().setAnchorPoint(CGPoint.make(0.42f, 0.61f));
		trayObj.sprite().setScale(2.0f);	
		
		// The tray is draggable but listens only for z updates, not for taps.
		trayObj.dragEnable(true);
		
		mGameObjectList.add(trayObj);
		
		// Tables, staff and pets are placed in map units converted to pixels; every staff member
		// and pet starts on one of the table unit positions.
		addTable(CGPoint.make(5f, 20f));
		addTable(CGPoint.make(46f, 11f));
		addTable(CGPoint.make(24f, 15f));
		addTable(CGPoint.make(6f, 15f));
		
		addStaff(CGPoint.make(46f, 11f));
		addStaff(CGPoint.make(5f, 20f));
		
		addPet(CGPoint.make(24f, 15f));
		addPet(CGPoint.make(6f, 15f));
		
		// The map is loaded after the objects are built and is read only when a table is tapped.
		map = new PathMap("stage1.map");
		System.out.println(String.format("%s", map.desc()));
	}
	
	public void addObjectToLayer()
	{
		// Clearing first keeps repeated calls from adding the background, sprites and cross marks
		// twice.
		this.removeObjectFromLayer();
		
		DCLayer pLayer = DCGraphicEngine.sharedManager().layer();
		pLayer.addChild(this.bg, 0);
		
		for (GameObject pObj : mGameObjectList)
		{
			pLayer.addChild(pObj.sprite());
			// Called after addChild because updateObjectZ only reorders sprites that already have
			// a parent.
			updateObjectZ(pObj);
			addCrossToSprite(pObj.sprite());
		}
	}
	
	public void removeObjectFromLayer()
	{
		
		DCGraphicEngine.sharedManager().layer().removeAllChildren(true);
		for (GameObject pObj : mGameObjectList)
		{
			// Removes the cross labels that addObjectToLayer attached to each sprite.
			pObj.sprite().removeAllChildren(true);
		}

	}
	
	public void pauseGame()
	{
		DCGraphicEngine.sharedManager().pause();
		mBPause = true;
	}
	
	public void resumeGame()
	{
		DCGraphicEngine.sharedManager().resume();
		mBPause = false;
	}
	
	public boolean isPausingGame()
	{
		return mBPause;
	}
	
	public GameObject addTable(CGPoint myPt){
		GameObject newTable = new GameObject();
		Class<?> params1[] = new Class[1];
		params1[0] = GameObject.class;
		try {
			newTable.updateZSignal().addListener(this, this.getClass().getDeclaredMethod("updateObjectZ", params1));
			// Only tables react to taps; staff and pets bind petOnDrag to drag moves, and the
			// staff are not made draggable here.
			newTable.touchBeganSignal().addListener(this, this.getClass().getDeclaredMethod("tableOnClick", params1));
		} catch (SecurityException e1) {
			System.out.println("Security Exception");
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			System.out.println("No Such Method Exception");
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			System.out.println("IllegalArgumentException");
			e.printStackTrace();
		}
				
		newTable.initSpriteWithFile("hko_ip_hair_lv1.png");
		newTable.sprite().setPosition(GameUnit.pixelFromUnit(myPt));
		newTable.sprite().setAnchorPoint(CGPoint.make(0.515f, 0.52f));
		mGameObjectList.add(newTable);
		mTableList.add(newTable);
		return newTable;
	}
	
	public GameCharacter addStaff(CGPoint myPt){
		GameCharacter newStaff = new GameCharacter();
		Class<?> params1[] = new Class[1];
		params1[0] = GameObject.class;
		Class<?> params2[] = new Class[1];
		params2[0] = GameCharacter.class;
		try {
			newStaff.updateZSignal().addListener(this, this.getClass().getDeclaredMethod("updateObjectZ", params1));
			newStaff.dragMoveSignal().addListener(this, this.getClass().getDeclaredMethod("petOnDrag", params2));
		} catch (SecurityException e1) {
			System.out.println("Security Exception");
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			System.out.println("No Such Method Exception");
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			System.out.println("IllegalArgumentException");
			e.printStackTrace();
		}
		
		newStaff.initBubbleWithSpriteSheetFile("NPC001.plist", "NPC001_Anim.plist");
		newStaff.sprite().setPosition(GameUnit.pixelFromUnit(myPt));
		newStaff.sprite().setAnchorPoint(CGPoint.make(0.5f, 0.27f));
		newStaff.resetAction();
		
		mGameObjectList.add(newStaff);
		mStaffList.add(newStaff);
		return newStaff;
	}
	
	public GameCharacter addPet(CGPoint myPt){
		GameCharacter newPet = new GameCharacter();
		Class<?> params1[] = new Class[1];
		params1[0] = GameObject.class;
		Class<?> params2[] = new Class[1];
		params2[0] = GameCharacter.class;
		try {
			newPet.updateZSignal().addListener(this, this.getClass().getDeclaredMethod("updateObjectZ", params1));
			newPet.dragMoveSignal().addListener(this, this.getClass().getDeclaredMethod("petOnDrag", params2));
		} catch (SecurityException e1) {
			System.out.println("Security Exception");
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			System.out.println("No Such Method Exception");
			e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
			System.out.println("IllegalArgumentException");
			e1.printStackTrace();
		}
		
		newPet.initBubbleWithSpriteSheetFile("MS021.plist", "MS021_Anim.plist");
		newPet.sprite().setPosition(GameUnit.pixelFromUnit(myPt));
		newPet.sprite().setAnchorPoint(CGPoint.make(0.5f, 0.27f));
		newPet.resetAction();
		newPet.dragEnable(true);
		newPet.dragDefaultOffset(CGPoint.make(0f, 25f));
		
		mGameObjectList.add(newPet);
		mPetList.add(newPet);
		return newPet;
	}
	
	public void updateObjectZ(GameObject myObj){
		if(myObj.sprite()!=null && myObj.sprite().getParent()!=null){
			// Objects lower on screen get a higher z and draw in front. Example with a screen
			// height of 320: y 100 gives 3200 - 1000 = 2200, and y 200 gives 1200. Scaling by 10
			// before rounding keeps tenths of a pixel apart, so y 100.3 gives 2197.
			int newZOrder = Math.round(DCGraphicEngine.screenSize().height * 10f - (myObj.sprite().getPosition().y * 10f));
			myObj.sprite().getParent().reorderChild(myObj.sprite(), newZOrder);
		}
	}
	
	public void tableOnClick(GameObject myObj){
		if(myObj!=null && myObj.sprite()!=null){
			//find the closest standing staff
			GameCharacter closestStaff = null;
			float dis = 0;
			
			for(GameCharacter staff : mStaffList){
				// Only standing staff are candidates, so staff already walking keep their route;
				// if none are standing, the tap does nothing.
				if(staff.isStanding()){
					float newDis = CGPoint.ccpDistance(staff.sprite().getPosition(), myObj.sprite().getPosition());
					// The null check makes the first candidate win regardless of the starting dis
					// of 0.
					if(closestStaff==null || newDis < dis){
						closestStaff = staff;
						dis = newDis;
					}
				}
			}
			
			if(closestStaff!=null){
				// Pixel positions are converted to map units for the path search, and the returned
				// path is then queued on the chosen staff member.
				CGPoint targetPt = GameUnit.unitFromPixel(myObj.sprite().getPosition());							
				CGPoint startPt = GameUnit.unitFromPixel(closestStaff.sprite().getPosition());
				
				Vector<Waypoint> path = PathFindingManager.sharedManager().findPathForMap(map, startPt, targetPt);
				
				closestStaff.addWaypointArray(path);
			}
		}
	}
	
	public void petOnDrag(GameCharacter myPet){
		if(myPet!=null && myPet.sprite()!=null){
			// The first table in list order within SNAP_DISTANCE wins, which is not always the
			// nearest one, and the pet is moved exactly onto its position.
			for(GameObject obj : mTableList){
				if(obj.sprite()!=null){
					float dis = CGPoint.ccpDistance(obj.sprite().getPosition(), myPet.sprite().getPosition());
					if(dis <= SNAP_DISTANCE){
						myPet.sprite().setPosition(obj.sprite().getPosition());
						break;
					}
				}
			}
		}
	}
	
	public void characterReachedDestination(GameCharacter myChr){
		System.out.println("Reached");
	}
	
	@Override
	public boolean dcTouchesBegan(MotionEvent event) {
		// Each touch handler returns false, so this manager consumes no touches.
		return false;
	}

	@Override
	public boolean dcTouchesMoved(MotionEvent event) {
		return false;
	}

	@Override
	public boolean dcTouchesEnded(MotionEvent event) {
		return false;
	}

	@Override
	public boolean dcTouchesCancelled(MotionEvent event) {
		return false;
	}

	/**
	 * Only prints; pauseGame is not called here.
	 */
	public void applicationDidEnterBackground() {
		System.out.println("Pause Game");
	}
	
	public void applicationWillEnterForeground() {
		System.out.println("Resume Game");
	}
	
	public void addCrossToSprite(DCSprite targetSprite){
		if(targetSprite != null){
			// Adds a green "+" label as a child of the sprite, at the sprite's position converted
			// into its own node space; removeObjectFromLayer removes it along with the other
			// children.
			CCLabel crossLbl = CCLabel.makeLabel("+", "Arial", 20);
			crossLbl.setColor(ccColor3B.ccGREEN);
			crossLbl.setPosition(targetSprite.convertToNodeSpace(targetSprite.getPosition()));
			targetSprite.addChild(crossLbl);
		}
	}
}
