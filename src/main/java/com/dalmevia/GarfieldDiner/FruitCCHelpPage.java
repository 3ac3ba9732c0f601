package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.help.CCHelpPage;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class FruitCCHelpPage extends CCHelpPage {
    
    
    public FruitCCHelpPage() {
        super();
        
        // desc and desc2 already exist once super() returns, which is why they can be recolored
        // here.
        desc.setColor(ccColor3B.ccc3(255, 255, 255));
        desc2.setColor(ccColor3B.ccc3(255, 255, 255));
    }
    
    @Override
    public void onConfigureImagePaths() {
        // Calls super first so these paths and sizes replace the base defaults instead of being
        // overwritten by them.
        super.onConfigureImagePaths();
        
        leftButtonPath = "btn_left.png";
        rightButtonPath = "btn_right.png";
        closeButtonPath = "btn_circleclose.png";
        
        descFont.fontSize = 12;
        fontSize = 12;
        
    }
    
    @Override
    public void setupPositions(){
        CGSize stageSize = GameUnit.getDeviceScreenSize();
        
        helpBg.setPosition(CGPoint.make(stageSize.width / 2, stageSize.height / 2));
        
        // Anchor (0, 0.5) lets x 0 put the button flush with the left edge; (1, 0.5) and (1, 1) do
        // the same for the right edge and the top-right corner.
        leftButton.setAnchorPoint(0, 0.5f);
        leftButton.setPosition(CGPoint.make(0, stageSize.height / 2));
        
        rightButton.setAnchorPoint(1, 0.5f);
        rightButton.setPosition(CGPoint.make(stageSize.width, stageSize.height / 2));
        
        closeButton.setAnchorPoint(1, 1);
        closeButton.setPosition(stageSize.width, stageSize.height);
        
        // The offset scales with the background's y scale; at scale 2, desc sits 60 pixels below
        // the top edge and desc2 sits 60 pixels above the bottom.
        desc.setPosition(CGPoint.make(stageSize.width / 2, stageSize.height-helpBg.getScaleY()*30));
        
        desc2.setPosition(CGPoint.make(stageSize.width / 2, helpBg.getScaleY()*30));
    }
}
