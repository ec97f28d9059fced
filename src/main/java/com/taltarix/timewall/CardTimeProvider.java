package com.taltarix.timewall;

import com.taltarix.ivcore.SceneNode;

/**
 * Class to provide the time of a scene node, used
 * to order the cards in time.
 */
abstract class CardTimeProvider
{
    /** timeProvider name */
    private String name=null;

    /**
     * constructor
     */
    public CardTimeProvider()
    {
    }

    /**
     * return the time of a node.
     * @param node the node with the time.
     * @return the time as a long
     */
    public abstract long timeOf(SceneNode node);
}
// end CardTimeProvider
