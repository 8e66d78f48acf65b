package com.tortatix.activity.models;

import java.util.List;

/**
 * 网页传来的 actId 操作: type 为 add / query / remove.
 */
public class ActIdInfo {

    public String type;
    public List<Integer> actIds;
}
