/*
 * Declares the app's Glide module for Glide's annotation processor, overriding nothing.
 */
package com.velvinex.wanglezhuanche.ui;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {}
