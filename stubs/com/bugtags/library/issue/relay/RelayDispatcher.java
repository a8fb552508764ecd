// Stand-in for the Bugtags SDK's RelayDispatcher: hands queued reports to the pipeline's listeners and processors.
package com.bugtags.library.issue.relay;

import com.bugtags.library.issue.pipeline.PipelineListener;
import com.bugtags.library.issue.pipeline.PipelineProcessor;

import java.util.ArrayList;
import java.util.List;

public class RelayDispatcher {

    private static final RelayDispatcher instance = new RelayDispatcher();
    private final List<PipelineListener> listeners = new ArrayList<PipelineListener>();
    private final List<PipelineProcessor> processors = new ArrayList<PipelineProcessor>();

    public static RelayDispatcher getInstance() {
        return instance;
    }

    public synchronized void addListener(PipelineListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void addProcessor(PipelineProcessor processor) {
        if (!processors.contains(processor)) {
            processors.add(processor);
        }
    }
}
