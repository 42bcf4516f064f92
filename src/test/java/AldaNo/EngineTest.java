/*
 * Tests two engine parts. ConstraintSplitter is run on a chain of inner joins over four tables,
 * and afterward no join keeps a condition and the WHERE clause is a binary condition.
 * QueuedResultIterator is given a call that ignores interrupts and is aborted while that call
 * runs; it then reports itself not done, and after hasMore the call has still run only once.
 */
package AldaNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** The splitter of joins and the iterator that hands table rows to the result set. */
public class EngineTest {

    @Test
    public void everyInnerJoinOfALongChainHasItsTermsMovedOnce() throws Exception {
        // Three JOINs link four tables, and each ON clause is a single equality, so there are
        // three terms to move out of the joins.
        SelectQuery query = (SelectQuery) SqlParser.parse("SELECT a.Id FROM Documents a JOIN LegacyUsers b ON a.[Created By] = b.ID"
                + " JOIN Documents c ON c.[Created By] = b.ID JOIN LegacyUsers d ON d.ID = c.[Created By]");
        // The splitter gets a null first argument and an empty error list, and it works on the
        // query object itself, which is what the checks below read.
        new ConstraintSplitter(null, new ArrayList<Exception>()).visit(query, new VisitContext());
        assertEquals(4, query.getTables().size());
        for (Join join : query.getJoins()) {
            assertNull(join.getCondition());
        }
        // The moved equalities end up under one BinaryCondition root rather than being left on the
        // joins.
        assertTrue(query.getWhere() instanceof BinaryCondition);
    }

    /**
     * The 20-second timeout makes the test fail if hasMore blocks forever after the abort instead
     * of returning.
     */
    @Test(timeout = 20000)
    public void aForcedAbortLeavesTheCallStoppingAndRunsItNoMoreThanOnce() throws Exception {
        RequestHandler none = new RequestHandler() {
            public void handle(RequestContext ctx, DataItem row) {
            }
        };
        RequestContext rc = new RequestContext(new EngineConfig(new Hashtable()), none, null, new ByteArrayOutputStream(), null,
                RequestContext.BACKEND_MODE);
        final AtomicInteger runs = new AtomicInteger();
        // A call that ignores interrupts and gives its row after three seconds.
        RequestCallable slow = new RequestCallable() {
            public void invoke(RequestContext ctx) throws ConnectorException {
                runs.incrementAndGet();
                long end = System.currentTimeMillis() + 3000;
                while (System.currentTimeMillis() < end) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // keeps running
                    }
                }
                DataItem row = new DataItem();
                row.set("n", "1");
                ctx.invokeCallback(row);
            }
        };
        QueuedResultIterator it = QueuedResultIterator.create(new HttpContext(rc), slow, null, null, null, true);
        // Waiting until the call has started makes the abort land while the call runs, not before
        // it begins.
        while (runs.get() == 0) {
            Thread.sleep(10);
        }
        it.abort(new ConnectorException("500", "stopped"));
        // The call is still looping after the abort, so the iterator must not yet claim to be
        // done.
        assertFalse(it.isDone());
        // Waiting in hasMore and then counting runs shows that the abort did not start the call a
        // second time.
        it.hasMore(-1);
        assertEquals(1, runs.get());
    }
}
