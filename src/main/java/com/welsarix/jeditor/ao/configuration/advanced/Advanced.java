/*
 * ActiveObjects entity for a named configuration parameter in a table called Advanced, with a
 * unique, non-null name and a non-null value, each limited to 255 characters.
 */
package com.welsarix.jeditor.ao.configuration.advanced;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;
import net.java.ao.schema.Unique;

@Preload
@Table(value="Advanced")
public interface Advanced extends Entity
{
    @NotNull
    @Unique
    @Accessor("Name")
    @StringLength(255)
    public String getName();

    @Mutator("Name")
    public void setName(String name);

    @NotNull
    @Accessor("Value")
    @StringLength(255)
    public String getValue();

    @Mutator("Value")
    public void setValue(String value);
}
