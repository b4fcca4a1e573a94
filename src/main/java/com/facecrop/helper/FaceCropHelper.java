package com.facecrop.helper;

/**
 * Holds the face shape chosen in the crop panel (a drawable id such as R.drawable.face_oval) for
 * FaceCropActivity.
 */
public class FaceCropHelper {

    /**
     * Stays 0, which no drawable id uses, until a shape is chosen.
     */
    private static int faceShape;

    public static void setFaceShape(int drawableId) {
        faceShape = drawableId;
    }

    public static int getFaceShape() {
        return faceShape;
    }
}
