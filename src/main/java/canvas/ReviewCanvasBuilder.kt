/*
 * Lays one range's review out as a canvas. It orders stories by state rank, numbers every hunk of
 * the merged diffs as a change, and files each draft comment under the first change whose head
 * lines hold it, or under elsewhere.
 */
package canvas

import com.altatix.bugreview.PlacedComments
import com.altatix.bugreview.StoryState
import com.altatix.bugreview.requirement.RangeRequirements
import com.altatix.client.response.ReviewDraftResponse
import com.altatix.client.response.SneakResponse
import com.altatix.client.response.StaticAnalysisResponse
import support.FileDiff

object ReviewCanvasBuilder {
    /**
     * Stories go in rank order, keeping their order within a rank. Changes are every hunk of
     * [fileDiffs] and [headDiffs], a head diff replacing the file diff of its path, files by path.
     * A comment goes to the first change of its file whose head lines hold its line, or elsewhere.
     */
    fun build(
        range: SneakResponse,
        staticAnalysis: StaticAnalysisResponse?,
        diffIdentity: String?,
        draft: ReviewDraftResponse,
        requirements: RangeRequirements?,
        headDiffs: Map<String, FileDiff>,
        fileDiffs: Map<String, FileDiff>,
    ): ReviewCanvas {
        // sortedBy is stable, so stories of equal rank keep the server's order.
        val stories = range.stories.map { it to StoryState.classify(it) }.sortedBy { it.second.rank }
        // On a shared path the right-hand map wins, so the head diff replaces the file diff.
        // toSortedMap orders files by path, and each pair's index in this list is its change
        // number.
        val changes = (fileDiffs + headDiffs).toSortedMap().flatMap { (path, diff) -> diff.hunks.map { path to it } }
        val placed = draft.comments.groupBy { comment ->
            changes.indexOfFirst { (path, hunk) ->
                path == comment.file &&
                    if (hunk.headCount == 0) comment.line == hunk.headFrom
                    else comment.line >= hunk.headFrom && comment.line < hunk.headFrom + hunk.headCount
            }
        }
        // Subtracting the -1 key leaves only real change numbers in byChange. When every comment
        // was placed, elsewhere is empty rather than null.
        return ReviewCanvas(
            diffIdentity = diffIdentity,
            stories = stories,
            changes = changes,
            comments = PlacedComments(byChange = placed - -1, elsewhere = placed[-1].orEmpty()),
            findings = staticAnalysis?.findings.orEmpty(),
            requirements = requirements,
        )
    }
}
