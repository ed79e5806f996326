// Stand-in for the Brightcove player SDK's EventEmitter (the SDK is not served here). The app only
// creates one and hands it to the Catalog; nothing is emitted through it.
package com.brightcove.player.event;

/**
 * The SDK's EventEmitter declares emit and on methods. This one declares none.
 */
public interface EventEmitter {
}
