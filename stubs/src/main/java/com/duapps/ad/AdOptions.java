// Stand-in for DU ads' AdOptions (the DU SDK is not served); only passed around as a type.
package com.duapps.ad;

public class AdOptions {
}
