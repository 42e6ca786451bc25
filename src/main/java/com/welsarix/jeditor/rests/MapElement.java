/*
 * Generic key/value pair with public JAXB fields; JAXB creates instances through the empty
 * constructor.
 */
package com.welsarix.jeditor.rests;

import javax.xml.bind.annotation.XmlElement;

public class MapElement<K, V> {
    @XmlElement
    public K key;

    @XmlElement
    public V value;

    public MapElement() { }

    public MapElement(K key, V value) {
        this.key = key;
        this.value = value;
    }

}
