// Stand-in for the Brightcove player SDK's EventEmitterImpl (the SDK is not served here).
package com.brightcove.player.event;

public class EventEmitterImpl implements EventEmitter {
}
