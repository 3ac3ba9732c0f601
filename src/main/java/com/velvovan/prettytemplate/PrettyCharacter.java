package com.velvovan.prettytemplate;

import com.velvovan.dcgt.gamesystem.GameCharacter;

/*!
 * @class PrettyCharacter 
 * @warning This class is an example only, please replace with your own code.
 * @discussion 角色基礎類別.
 * @see GameCharacter
 */
public class PrettyCharacter extends GameCharacter{
	
	/*!
	 * @discussion ID變數.
	 */
	protected int mID;

//MARK: Property Interface
	/*!
	 * @method getId
	 * @discussion get ID.
	 * @return 回傳 ID.
	 */
	public int getId(){
		return mID;
	}
	
//MARK: Game Character Methods	
	/*!
	 * @method remove
	 * @discussion 移除本身，並把本身的signal 移除.
	 */
	public void remove(){
		// This releases the sprite first, then detaches all signals, so the removed character is
		// no longer drawn or receiving signals.
		releaseSprite();
		removeAllSignal();
	}
	
}
