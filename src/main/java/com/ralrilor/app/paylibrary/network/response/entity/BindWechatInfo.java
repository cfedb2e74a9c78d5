/*
 * Declares an entity type with no fields or methods of its own.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

public class BindWechatInfo {
}
