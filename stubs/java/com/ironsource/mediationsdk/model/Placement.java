// Stand-in for an IronSource ad placement.
package com.ironsource.mediationsdk.model;

public class Placement {
}
