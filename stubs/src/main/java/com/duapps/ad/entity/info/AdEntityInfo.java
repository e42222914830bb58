// Stand-in for DU ads' AdEntityInfo (the DU SDK is not served); only passed around as a type.
package com.duapps.ad.entity.info;

public class AdEntityInfo {
}
