// Stand-in for the Google ads SDK's AdRequest: ad services are not rebuilt here.
package com.google.ads;

/**
 * Has no members, so a request carries no targeting or test settings as the SDK's does.
 */
public class AdRequest {
}
