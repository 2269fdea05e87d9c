package com.dornenor.client.supplychain.biz;

public class FruitAddressBean {

}
