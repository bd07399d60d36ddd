package sa.gov.dalvorix.projectplus.Helper.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's module for the app: GlideApp is generated from it, in this package.
 */
@GlideModule
public final class ProjectPlusGlideModule extends AppGlideModule {
}
