// Stand-in for MoPub's ViewBinder (the MoPub SDK is not served): a layout and the ids of its views.
package com.mopub.nativeads;

public class ViewBinder {
    final int layoutId;
    final int mainImageId;
    final int iconImageId;
    final int titleId;
    final int textId;
    final int callToActionId;
    final int privacyInformationIconImageId;

    ViewBinder(int layoutId, int mainImageId, int iconImageId, int titleId, int textId, int callToActionId, int privacyId) {
        this.layoutId = layoutId;
        this.mainImageId = mainImageId;
        this.iconImageId = iconImageId;
        this.titleId = titleId;
        this.textId = textId;
        this.callToActionId = callToActionId;
        this.privacyInformationIconImageId = privacyId;
    }

    /**
     * Unlike MoPub's ViewBinder.Builder, this builder has no addExtra or addExtras, so a binder
     * built here carries no extra view ids.
     */
    public static class Builder {
        int layoutId, mainImageId, iconImageId, titleId, textId, callToActionId, privacyId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder mainImageId(int id) { mainImageId = id; return this; }
        public Builder iconImageId(int id) { iconImageId = id; return this; }
        public Builder titleId(int id) { titleId = id; return this; }
        public Builder textId(int id) { textId = id; return this; }
        public Builder callToActionId(int id) { callToActionId = id; return this; }
        public Builder privacyInformationIconImageId(int id) { privacyId = id; return this; }

        public ViewBinder build() {
            return new ViewBinder(layoutId, mainImageId, iconImageId, titleId, textId, callToActionId, privacyId);
        }
    }
}
