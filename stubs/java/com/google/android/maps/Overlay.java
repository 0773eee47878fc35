/* Stand-in for the Google Maps v1 add-on (not served by any registry): base of map overlays; draws nothing. */
package com.google.android.maps;

public abstract class Overlay {
}
