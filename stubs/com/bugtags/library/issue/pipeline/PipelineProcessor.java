// Stand-in for the Bugtags SDK's PipelineProcessor: works on issues in the report pipeline (nothing is reported here).
package com.bugtags.library.issue.pipeline;

public interface PipelineProcessor {
}
