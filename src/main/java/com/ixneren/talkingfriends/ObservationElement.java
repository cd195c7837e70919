/*
 * Scene element that adds nothing beyond SceneElement's name and transform.
 */
package com.ixneren.talkingfriends;

class ObservationElement extends SceneElement{
    ObservationElement(){
        
    }
	public ObservationElement(String name){
	    this.name = name;
	}
}
