package com.mm.c.cloud.lib.eventbus.event;

/**
 * 描述：用户激活操作结束
 */

public class UserActivateEvent {
}
