// Stand-in for the Omniture measurement SDK's AppMeasurement: only its type is used.
package com.omniture;

public class AppMeasurement {
}
