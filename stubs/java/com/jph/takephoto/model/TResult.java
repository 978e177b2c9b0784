// Stand-in for the TakePhoto library (served by no registry): the outcome of a take or a pick.
package com.jph.takephoto.model;

public class TResult {
    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
