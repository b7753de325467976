// Stand-in for the ad SDK's initialization status: there is no ad service, so it holds nothing.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
