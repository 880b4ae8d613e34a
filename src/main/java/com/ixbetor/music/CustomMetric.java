package com.ixbetor.music;

/**
 * Fixed slot number; changing it reports benefit points under another analytics metric.
 */
public class CustomMetric
{

/**
* Index of the benefit points custom metric.
*/
public static final int BENEFIT_POINTS_INDEX = 10;
}
