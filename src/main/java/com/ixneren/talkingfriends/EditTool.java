/*
 * Five edit tools: smudge, move, position object, position mouth, sound.
 */
package com.ixneren.talkingfriends;

enum EditTool {
    SMUDGE,
    
    MOVE,
    POSITION_OBJECT,
    POSITION_MOUTH,
    
    SOUND,
    ;
}
