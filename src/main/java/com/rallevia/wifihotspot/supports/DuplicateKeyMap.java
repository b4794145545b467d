/*
 * Extends IdentityHashMap, which matches keys by reference, so equal but distinct key objects each
 * keep their own entry. The overridden lookups and remove instead match by equals, scanning every
 * entry, so those entries act as one key with many values. Inherited get and put still compare by
 * identity.
 */
package com.rallevia.wifihotspot.supports;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 可重复键的Map
 */
public class DuplicateKeyMap<T, E> extends IdentityHashMap {
	
	
	/* 
	 * (non-Javadoc)
	 * @see java.util.IdentityHashMap#containsKey(java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	public boolean containsKey(Object key) {
		boolean b = false;
		Set allSet = this.entrySet();
		Iterator iter = allSet.iterator();
		while (iter.hasNext()) {
			Map.Entry me = (Map.Entry) iter.next();
			Object k = me.getKey();
			// Null keys never match, so containsKey(null) is false even when a null key is stored.
			if (k != null && k.equals(key)) {
				b = true;
				break;
			}
		}
		return b;
	}
	
	/**
	 * 根据传入的key，返回Map中于key相同关键字的数目。
	 * @param key
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public int countOfKey(T key) {
		int count = 0;
		Set allSet = this.entrySet();
		Iterator iter = allSet.iterator();
		while (iter.hasNext()) {
			Map.Entry me = (Map.Entry) iter.next();
			Object k = me.getKey();
			if (k != null && k.equals(key)) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * 按照指定的关键字key，返回值与之对应的value
	 * 
	 * @param key
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<E> getValues(T key) {
		List<E> list = new ArrayList<E>();
		Set allSet = this.entrySet();
		Iterator iter = allSet.iterator();
		while (iter.hasNext()) {
			Map.Entry me = (Map.Entry) iter.next();
			Object k = me.getKey();
			if (k != null && k.equals(key)) {
				Object v = me.getValue();
				// Equal values are kept once: two distinct "k" String keys both mapped to "x",
				// plus a third mapped to "y", give a two-element list of x and y.
				if (!list.contains(v)) {
					list.add((E)v);
				}
			}
		}
		return list;
	}
	
	/**
	 * 按照指定关键字key，移除map中与这key相对应的所有键/值对
	 *
	 * @param key
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Object remove(Object key) {
		Set allSet = this.entrySet();
		Iterator iiterator = allSet.iterator();
		while(iiterator.hasNext()){
			Map.Entry me = (Entry) iiterator.next();
			T k = (T)me.getKey();
			if (k != null && k.equals(key)) {
				iiterator.remove();
			}
		}
		// Returns null, not a removed value, whether or not anything matched.
		return null;
	}


	private static final long serialVersionUID = 853443321432L;
}
