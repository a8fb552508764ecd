// Stand-in for the Bugtags SDK's FabFactory: the pipeline party that would show report progress on the floating button.
package com.bugtags.library.fab;

import com.bugtags.library.issue.pipeline.PipelineListener;
import com.bugtags.library.issue.pipeline.PipelineProcessor;

public class FabFactory implements PipelineListener, PipelineProcessor {

    private static final FabFactory instance = new FabFactory();

    public static FabFactory getInstance() {
        return instance;
    }
}
