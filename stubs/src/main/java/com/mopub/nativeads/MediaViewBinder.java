// Stand-in for MoPub's MediaViewBinder (the MoPub SDK is not served): a video layout and its view ids.
package com.mopub.nativeads;

public class MediaViewBinder extends ViewBinder {

    MediaViewBinder(ViewBinder.Builder b) {
        super(b.layoutId, b.mainImageId, b.iconImageId, b.titleId, b.textId, b.callToActionId, b.privacyId);
    }

    public static class Builder extends ViewBinder.Builder {
        public Builder(int layoutId) { super(layoutId); }

        /**
         * The media layout id is kept as the main image id, and no video is played into it.
         */
        public Builder mediaLayoutId(int id) { mainImageId = id; return this; }
        @Override public Builder iconImageId(int id) { super.iconImageId(id); return this; }
        @Override public Builder titleId(int id) { super.titleId(id); return this; }
        @Override public Builder textId(int id) { super.textId(id); return this; }
        @Override public Builder callToActionId(int id) { super.callToActionId(id); return this; }
        @Override public Builder privacyInformationIconImageId(int id) { super.privacyInformationIconImageId(id); return this; }

        @Override
        public MediaViewBinder build() {
            return new MediaViewBinder(this);
        }
    }
}
