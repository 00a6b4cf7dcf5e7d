// Stand-in for the OneTrust headless SDK (not served by a registry): optional start parameters,
// none of which the stand-in needs.
package com.onetrust.otpublishers.headless.Public;

public class OTSdkParams {
}
