// Stand-in for MoPub's FacebookAdRenderer and its binder (the MoPub SDK is not served).
package com.mopub.nativeads;

public class FacebookAdRenderer extends MoPubAdRenderer {
    public FacebookAdRenderer(FacebookViewBinder binder) {
        super(binder);
    }

    public static class FacebookViewBinder extends ViewBinder {
        FacebookViewBinder(ViewBinder.Builder b) {
            super(b.layoutId, b.mainImageId, b.iconImageId, b.titleId, b.textId, b.callToActionId, b.privacyId);
        }

        public static class Builder extends ViewBinder.Builder {
            public Builder(int layoutId) { super(layoutId); }

            /**
             * The media, icon and AdChoices ids are stored but never drawn into, unlike MoPub's
             * Facebook renderer.
             */
            public Builder mediaViewId(int id) { mainImageId = id; return this; }
            public Builder adIconViewId(int id) { iconImageId = id; return this; }
            @Override public Builder titleId(int id) { super.titleId(id); return this; }
            @Override public Builder textId(int id) { super.textId(id); return this; }
            @Override public Builder callToActionId(int id) { super.callToActionId(id); return this; }
            public Builder adChoicesRelativeLayoutId(int id) { privacyId = id; return this; }

            @Override
            public FacebookViewBinder build() {
                return new FacebookViewBinder(this);
            }
        }
    }
}
