/*
 * Order response adding an order id and a double price to BaseModel.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

import com.veltevan.dreamnauting.app.db.model.BaseModel;

/**
 * 描述          : 订单model
 */
public class OrderModel extends BaseModel{
    public String order_id = "";
    public double price;
}
