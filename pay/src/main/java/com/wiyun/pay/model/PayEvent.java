package com.wiyun.pay.model;

/**
 * What a pay flow is started with.
 */
public class PayEvent {
}
