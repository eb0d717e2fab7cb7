package com.bravaren.bayanstube.models;

/**
 * One video entry in a DM_VideoResponse page.
 */
public class Video_DailyMotion {
}
