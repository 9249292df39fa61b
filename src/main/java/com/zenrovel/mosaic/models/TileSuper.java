/*
 * Gives tile models a shared Serializable base type with no members of its own.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;

public abstract class TileSuper implements Serializable {
}
