package com.jalretia.team.Extend;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: Glide's annotation processor generates GlideApp from it.
 */
@GlideModule
public final class TeamGlideModule extends AppGlideModule {

    /* Every module is declared here, none in a manifest */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
