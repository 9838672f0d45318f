/* Part of the pickerview stand-in (org.jaaksi.pickerview, not served): one option and its sub-options. */
package org.jaaksi.pickerview.dataset;

import java.util.List;

public interface OptionDataSet {
    CharSequence getCharSequence();

    List<? extends OptionDataSet> getSubs();

    String getValue();
}
