#!/bin/sh
# Stand-in for the optimization code that a job runs (a separate program, not part of this
# client). It reads the job file's name=value lines, works for time=N seconds when given, and
# prints the summary that the client reads: each param, their count and sum, a file, an array.
job="$1"
echo "out:job file $job, inputs $2"
: > values.txt
n=0
time=0
first=""
arr=""
while IFS= read -r line || [ -n "$line" ]; do
	[ -z "$line" ] && continue
	case "$line" in
		*=*) ;;
		*) echo "err:line without '=': $line"; exit 1 ;;
	esac
	name="${line%%=*}"
	value="${line#*=}"
	echo "$name=$value" >> values.txt
	arr="$arr;$name|$value"
	[ -z "$first" ] && first="$name"
	[ "$name" = time ] && time="$value"
	n=$((n + 1))
	echo "out:$name = $value"
done < "$job"
i=0
while [ "$i" -lt "$time" ]; do
	echo "prg:0.$((i * 9 / time))"
	sleep 1
	i=$((i + 1))
done
echo "prg:1"
sum=$(awk -F= '{ s += $2 } END { print s + 0 }' values.txt)
echo "out:done, $n values, sum $sum"
echo "---------- summarizing ----------"
while IFS='=' read -r name value; do
	echo "param;$name;$value"
done < values.txt
echo "int;count;$n"
echo "long;seconds;$time"
echo "dbl;sum;$sum"
echo "str;first;$first"
echo "file;values;values.txt"
# values.txt is not read after the file line: the client renames that file once it reads the line.
echo "array;params;name|value$arr"
