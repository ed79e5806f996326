/*
 * Wraps a list of ModelItem objects in a field named response.
 */
package org.fenlador.carguide.newapi.models;

import java.util.List;

import org.fenlador.carguide.objects.BaseItem;

public class ModelResponse extends BaseItem
{
    private List<ModelItem> response;
}
