// Stand-in for the QuickReturn library's QuickReturnViewType: which views return on scroll.
package com.etiennelawlor.quickreturn.library.enums;

public enum QuickReturnViewType {
    HEADER, FOOTER, BOTH, GOOGLE_PLUS, TWITTER
}
