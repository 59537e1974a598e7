/*
 * Load test. main starts args[0] threads, and each makes args[1] sequential calls: AppTest.store
 * when args[2] is "create" in any case, AppTest.query2 otherwise. Each thread prints its own
 * elapsed time.
 */
package com.prirarix.ecm.client.test;

public class MultiThreadTest implements Runnable{
	int execute_sum = 0;
	String tradecode = "";
	
	public MultiThreadTest(int execute_sum,String tradecode){
		this.execute_sum = execute_sum;
		this.tradecode = tradecode;
	}
	
	
	/**
	 * @param args thread count, executions per thread, trade code
	 */
	public static void main(String[] args) throws Exception{
		int thread_sum =  Integer.valueOf(args[0]);
		int execute_sum = Integer.valueOf(args[1]);
		String tradecode = args[2];
		long start = System.currentTimeMillis();
		Runnable r = null;
		Thread[] ts = new Thread[thread_sum];
		for(int i=0;i<thread_sum;i++){
			
			 r = new MultiThreadTest(execute_sum,tradecode);
			 ts[i] = new Thread(r);
			 ts[i].setName(String.valueOf(i));
			ts[i].start();
		}
		
		// The threads are not joined, so this time covers only creating and starting them.
		System.out.println("total costs:"+(System.currentTimeMillis()-start)+"ms");
	}

	@Override
	public void run() {
		long s =System.currentTimeMillis();
		for(int i=0;i<execute_sum;i++){
			try {
				if(tradecode.equalsIgnoreCase("create")){
					AppTest.store();
				}else{
					AppTest.query2();
				}
			} catch (Exception e) {
				// A failed call is printed and the loop continues with the next one.
				e.printStackTrace();
			}
		}
		s = System.currentTimeMillis() - s;
		System.out.println(Thread.currentThread().getName() + " total costs:" + s + "ms.");
	}
}
