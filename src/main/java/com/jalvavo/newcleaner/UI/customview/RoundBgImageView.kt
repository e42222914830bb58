package com.jalvavo.newcleaner.UI.customview

/** An image on a round colour background: the one RoundBgImageViewWithPadding draws. */
typealias RoundBgImageView = RoundBgImageViewWithPadding
