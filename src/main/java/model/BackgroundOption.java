/*
 * Plain mutable holder; its fields stay zero or null until assigned.
 */
package model;

/**
 * One background category: its id, the name shown for it and its preview image resource.
 */
public class BackgroundOption {
    public int categoryId;
    public String name;
    public int imageRes;
}
