/*
 * Contract for services that expose their items as a list.
 */
package com.melnolin.gPhone.service.local;

import java.util.ArrayList;

public interface IService<T> {
	ArrayList<T> getList();
}
