// Stand-in for the Brightcove player SDK's SourceCollection (the SDK is not served here): the
// sources of one delivery type.
package com.brightcove.player.model;

import java.util.List;

public class SourceCollection {

    private final List<Source> mSources;

    public SourceCollection(List<Source> sources) {
        mSources = sources;
    }

    public List<Source> getSources() {
        return mSources;
    }
}
