/*
 * Holds one page of a video list and whether more pages follow.
 */
package com.bravaren.bayanstube.models;

import java.util.List;

public class DM_VideoResponse {
    public int limit;
    public boolean explicit;
    public boolean has_more;
    public int page;
    public List<Video_DailyMotion> list;
}
