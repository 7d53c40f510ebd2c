package com.example.config.model;

/**
 * A picture carousel ("GraphSidecar"); nothing plays it, so it only marks the kind.
 */
public class PicSlideCarDetailModel extends DetailModel {
}
