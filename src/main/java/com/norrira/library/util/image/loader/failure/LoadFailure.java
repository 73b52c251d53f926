package com.norrira.library.util.image.loader.failure;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Why an image did not load.
 */
public class LoadFailure extends FailReason {

    public LoadFailure(FailReason reason) {
        super(reason.getType(), reason.getCause());
    }
}
