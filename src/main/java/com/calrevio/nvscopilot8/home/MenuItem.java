/*
 * Holds one menu entry; WorkFragment fills a list of these through Gson.
 */
package com.calrevio.nvscopilot8.home;

public class MenuItem {
    public int id;
    public String clazz;
    public String description;
    public String img_path;

    public MenuItem() {
    }
}
