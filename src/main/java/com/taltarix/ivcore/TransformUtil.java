package com.taltarix.ivcore;

/**
 * Services to retrieve information from the transformation
 * matrices of the graphics pipeline.
 */
public class TransformUtil {
  /**
   * Moves the translation and position of pItem into the model
   * space of pTarget.
   */
  public static void applyWorldToModel(com.taltarix.ivgl.Plotter c, SceneNode pItem, SceneNode pTarget) {
    com.taltarix.matrix.Vector4 normal = new com.taltarix.matrix.Vector4();
    com.taltarix.matrix.Vector4 translation = new com.taltarix.matrix.Vector4();
    com.taltarix.matrix.Vector4 coords = new com.taltarix.matrix.Vector4();
    com.taltarix.matrix.Vector4 delta = new com.taltarix.matrix.Vector4();
    com.taltarix.matrix.Matrix4 ts = new com.taltarix.matrix.Matrix4();
    com.taltarix.matrix.Matrix4 tsi = new com.taltarix.matrix.Matrix4();

    normal.set(pItem.getPosition());
    translation.set(pItem.getTranslation());
    c.pushMatrix("ivgluWorldToModel");
    c.setMatrixMode(2);

    // Translation in world coordinates.
    ts.set(c.getMatrix());
    delta.set(ts.transform(translation));

    pTarget.redraw();

    // Back into the model space of the target.
    ts.set(c.getMatrix());
    tsi.set(ts.inverse());

    coords.set(tsi.transform(delta));
    pItem.setTranslation(coords);

    normal.set(normal.minus(pTarget.getPosition()));
    pItem.setPosition(normal);
    c.popMatrix("ivgluWorldToModel");
  }

  /**
   * Intersects a ray with a plane.
   * @param base point on the plane.
   * @param direction normal of the plane.
   * @param rayStart source of the ray.
   * @param rayDir direction of the ray.
   * @return the intersection, or a zero vector when the ray is
   * parallel to the plane.
   **/
  public static com.taltarix.matrix.Vector4 projectOntoLine(com.taltarix.matrix.Vector4 base, com.taltarix.matrix.Vector4 direction,
          com.taltarix.matrix.Vector4 rayStart, com.taltarix.matrix.Vector4 rayDir) {
    com.taltarix.matrix.Vector4 scratch = new com.taltarix.matrix.Vector4();
    com.taltarix.matrix.Vector4 intersection = new com.taltarix.matrix.Vector4();
    double lambda;
    double cosTheta;

    // Distance of the ray source from the plane along its normal.
    scratch.set(base.minus(rayStart));
    lambda = scratch.dot(direction);
    cosTheta = rayDir.dot(direction);
    if (cosTheta != 0.0) {
      scratch.set(rayDir.scale(lambda / cosTheta));
      intersection.set(rayStart.plus(scratch));
    }
    return intersection;
  }

  /**
   * Maps the mouse position of an event onto the plane of an item
   * and returns it in the model coordinates of that item.
   *
   * @param c the drawing context.
   * @param pItem the item whose plane and matrix are used.
   * @param e the mouse event.
   */
  public static com.taltarix.matrix.Vector4 unprojectPoint(com.taltarix.ivgl.Plotter c, SceneNode pItem, com.taltarix.misc.Tally e) {
    com.taltarix.matrix.Vector4 viewOrigin = new com.taltarix.matrix.Vector4();
    com.taltarix.matrix.Vector4 scratchStart = new com.taltarix.matrix.Vector4();
    com.taltarix.matrix.Vector4 scratchStart2 = new com.taltarix.matrix.Vector4();
    com.taltarix.matrix.Matrix4 modelview = new com.taltarix.matrix.Matrix4();
    com.taltarix.matrix.Matrix4 inv = new com.taltarix.matrix.Matrix4();
    double mouseFactorX, mouseFactorY;
    Viewport viewport = c.getRenderer().getViewport();
    com.taltarix.matrix.Vector4 offsets;
    offsets = pItem.getViewMatrix();

    c.setMatrixMode(2);
    c.pushMatrix();
    c.loadMatrix(inv);

    pItem.redraw();
    modelview.set(c.getMatrix());

    c.popMatrix();
    inv = modelview.inverse();

    // Screen coordinates scaled to the device space.
    mouseFactorX = e.x / (double) viewport.clipRect.width * (1440 * 2);
    mouseFactorY = e.y / (double) viewport.clipRect.height * (1440);
    com.taltarix.matrix.Vector4 mousePointDevice = new com.taltarix.matrix.Vector4(mouseFactorX, mouseFactorY,
            e.z, 1.0);
    // This has to come before getView, which refills scratchStart.
    viewOrigin.set(modelview.transform(scratchStart));

    viewport.getView(scratchStart, scratchStart2);
    com.taltarix.matrix.Vector4 viewDirection = new com.taltarix.matrix.Vector4();
    viewDirection.set(mousePointDevice.minus(scratchStart));

    // The item's view vector serves as the plane normal. The intersection is then returned in the
    // item's model space through the inverse.
    com.taltarix.matrix.Vector4 mouseRayDevice2 = projectOntoLine(viewOrigin, offsets,
            mousePointDevice, viewDirection);

    return inv.transform(mouseRayDevice2);

  }

  /**
   * Returns the direction (0, 0, 1) transformed by the model view
   * matrix of an item.
   *
   * @param c the drawing context.
   * @param pItem the item whose matrix is used.
   */
  public static com.taltarix.matrix.Vector4 transformOrigin(com.taltarix.ivgl.Plotter c, SceneNode pItem) {
    com.taltarix.matrix.Matrix4 modelview = new com.taltarix.matrix.Matrix4();
    // w is 0, so only the direction is mapped and translation drops out.
    com.taltarix.matrix.Vector4 origin = new com.taltarix.matrix.Vector4(0.0, 0.0, 1.0, 0.0);

    c.pushMatrix();
    c.setMatrixMode(2);
    c.loadMatrix(modelview);

    pItem.redraw();

    modelview.set(c.getMatrix());
    c.popMatrix();

    return modelview.transformDirection(origin);
  }
}
