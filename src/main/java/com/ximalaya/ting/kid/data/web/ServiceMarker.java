/*
 * Empty marker interface; WebDataSource keeps an instance as its URL provider.
 */
package com.ximalaya.ting.kid.data.web;

public interface ServiceMarker {}
