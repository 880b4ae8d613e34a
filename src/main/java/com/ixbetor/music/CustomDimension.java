package com.ixbetor.music;

/**
 * Fixed slot number; changing it sends orientation to a different analytics dimension.
 */
public class CustomDimension
{

/**
* Index of the orientation custom dimension.
*/
public static final int ORIENTATION_INDEX = 1;
}
