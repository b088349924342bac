// Stand-in for the ad server display SDK's SASAdElement (com.smartadserver.android.library), which
// no registry serves: the ad an ad view would get. The stand-in ad service has none to give.
package com.smartadserver.android.library.model;

public class SASAdElement {
}
