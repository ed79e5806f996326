/*
 * Holds a count and a list of Video objects as public fields.
 */
package org.fenlador.carguide.newapi.models;

import java.util.List;

import org.fenlador.carguide.objects.Video;

public class VideosResponse {
    public int count;
    public List<Video> videos;
}
