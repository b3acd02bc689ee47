/*
 * Request type for tabs that adds no fields, so its query map comes from BaseRequest alone.
 */
package net.briveria.fairytales.fragment.Tabs;

import com.lorrano.httpmodule.entity.BaseRequest;

public class TabsRequest extends BaseRequest {
}
